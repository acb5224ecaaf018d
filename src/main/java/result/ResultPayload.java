package result;

/**
 * The data an action reported through ResultListener hands back; each action has its own kind.
 */
public interface ResultPayload {
}
