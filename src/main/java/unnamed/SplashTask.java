/*
 * Runs Bluetooth discovery through the finder and then waits two seconds, even if discovery
 * failed. After that it puts the finder's return screen back on its display and resets the
 * finder's state.
 */
package unnamed;

final class SplashTask implements Runnable {

    private final BluetoothServiceFinder finder;

    SplashTask(BluetoothServiceFinder finder) {
        this.finder = finder;
    }

    public final void run() {
        try {
            BluetoothServiceFinder.runDiscovery(finder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        BluetoothServiceFinder.getDisplay(finder).setCurrent(BluetoothServiceFinder.getReturnScreen(finder));

        BluetoothServiceFinder.resetState(finder);
    }
}
