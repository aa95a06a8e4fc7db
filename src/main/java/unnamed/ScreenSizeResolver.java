package unnamed;

// resolves the SysScreenWidth/SysScreenHeight variables to the
// current screen dimensions
public final class ScreenSizeResolver {
    // document providing access to the screen dimensions
    private MainController context;

    public ScreenSizeResolver(MainController context) {
        this.context = context;
    }

    public final String resolveValue(String token) {
        String value = "";
        String var = token;

        if ("SysScreenWidth".equals(var) || "SysScreenHeight".equals(var)) {
            value = token.equals("SysScreenWidth") ? String
                    .valueOf(this.context.screenWidth) : String
                    .valueOf(this.context.screenHeight);
        }

        return value;
    }
}
