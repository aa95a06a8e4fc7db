/*
 * Configures an LCDUI Alert with a timeout, an optional spinning indicator, text and type, then
 * makes it the current screen; the work is packaged as a Runnable built from values captured in
 * the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

final class AlertShower implements Runnable {

    private final Alert alert;
    private final int timeout;
    private final boolean showIndicator;
    private final String text;
    private final AlertType alertType;
    private final Displayable nextDisplayable;
    private final Display display;

    AlertShower(Alert alert, int timeoutMs, boolean animate, String message, AlertType type, Displayable next, Display disp) {
        this.alert = alert;
        this.timeout = timeoutMs;
        this.showIndicator = animate;
        this.text = message;
        this.alertType = type;
        this.nextDisplayable = next;
        this.display = disp;
    }

    public final void run() {
        try {
            this.alert.setTimeout(this.timeout);
            if (this.showIndicator) {
                // An Alert indicator must be non-interactive with no label, so this indefinite,
                // continuously running gauge serves as a busy spinner.
                Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
                this.alert.setIndicator(gauge);
            }
            this.alert.setString(this.text);
            this.alert.setType(this.alertType);
            // With a next screen, the display moves there once the alert is dismissed; otherwise
            // it returns to the previous screen.
            if (this.nextDisplayable != null) {
                this.display.setCurrent(this.alert, this.nextDisplayable);
            } else {
                this.display.setCurrent(this.alert);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
