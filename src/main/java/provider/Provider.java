package provider;

/**
 * A provider that ProviderHolder hands out.
 */
public interface Provider {
}
