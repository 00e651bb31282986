package cn.com.dravavia.gnblelib.http;

/**
 * An HTTP client the app may hand to the BLE lib's config; the lib's calls go through
 * GNHttpWrapper.
 */
public interface IHttp {
}
