package com.dc.angry.plugin_lsr_taptap_v4.share;

import androidx.core.content.FileProvider;

/**
 * The provider of the images TaptapV4ShareService hands to TapTap (authority
 * {@code <package>.taptapprovier}): a class of its own, since WeChat's provider is already
 * FileProvider and a component name is registered once.
 */
public class TaptapFileProvider extends FileProvider {
}
