package util;

/**
 * Runs when some permission is refused. The screen loads either way, so there is nothing to do.
 */
public class PermissionDeniedCallback implements Runnable {
    /**
     * Left empty: the toast or dialog for a refusal comes from the other handlers.
     */
    @Override
    public void run() {
    }
}
