/*
 * The contract for anything stored under a string id, which getId returns.
 */
package model;

/**
 * Something kept in the work item cache under its id.
 */
public interface IdentifiedItem {
    String getId();
}
