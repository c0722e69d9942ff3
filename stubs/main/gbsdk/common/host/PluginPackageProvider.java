package gbsdk.common.host;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for GBSDK's list of plugin packages (not served by any registry): none, as the SDK runs
 * inside the host app.
 */
public class PluginPackageProvider {

    public static final PluginPackageProvider instance = new PluginPackageProvider();

    public List<String> getPluginPackages() {
        return Collections.emptyList();
    }
}
