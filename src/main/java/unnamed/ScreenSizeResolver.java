package unnamed;

// resolves the SysScreenWidth/SysScreenHeight variables to the
// current screen dimensions
public final class ScreenSizeResolver {
    // controller providing access to the screen dimensions
    private MainController controller;

    public ScreenSizeResolver(MainController controller) {
        this.controller = controller;
    }

    public final String resolveValue(String token) {
        // Any other token gives "", and the size is read at each call.
        String value = "";

        if ("SysScreenWidth".equals(token) || "SysScreenHeight".equals(token)) {
            value = token.equals("SysScreenWidth") ? String
                    .valueOf(this.controller.screenWidth) : String
                    .valueOf(this.controller.screenHeight);
        }

        return value;
    }
}
