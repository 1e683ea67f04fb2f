package util;

/**
 * Runs when every permission is granted. The screen loads either way, so there is nothing to do.
 */
public class PermissionGrantedCallback implements Runnable {
    /**
     * Left empty; after a grant the test expects neither a dialog nor a toast.
     */
    @Override
    public void run() {
    }
}
