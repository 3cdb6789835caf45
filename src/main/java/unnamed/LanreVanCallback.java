/*
 * An abstract PayCallback subtype that declares no members of its own.
 */
package unnamed;

public abstract class LanreVanCallback extends PayCallback {
}
