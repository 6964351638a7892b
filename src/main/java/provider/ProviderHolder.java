/*
 * Supplies the Provider lookup, which returns null on every call.
 */
package provider;

public class ProviderHolder {

    public static Provider getProvider(){
        return null;
    }
}
