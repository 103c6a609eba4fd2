// The start (not app code): runs the app as Android would, in Robolectric, against the API stand-in,
// prints Home, then does the user's steps given in -Dsteps="step; step; ..." (see README) and prints each screen.
package standin;

import com.xyz.rtmobi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.installMedia();
        MainActivity main = Host.launch();
        System.out.print(Host.describe(main));
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                Host.step(main, step);
            }
        }
    }
}
