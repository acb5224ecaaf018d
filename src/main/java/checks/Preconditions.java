package checks;

/**
 * Argument checks that fail with a message built from a %s template.
 */
public final class Preconditions {

  private Preconditions() {
  }

  public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
    if (!expression) {
      // The template is formatted only on failure. A %s left without an argument throws
      // MissingFormatArgumentException instead of this exception.
      throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }
  }
}
