package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

/**
 * An image placed on a page. Nothing creates one yet; the page replay skips it.
 */
public class ImageStroke {
}
