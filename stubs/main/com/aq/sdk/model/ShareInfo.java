package com.aq.sdk.model;

/**
 * Stand-in for the ChuangKu channel SDK's ShareInfo bean (that SDK is not served): the project's
 * IChuangKuChannelService only names the type, so it holds nothing.
 */
public class ShareInfo {
}
