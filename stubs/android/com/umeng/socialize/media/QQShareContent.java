/* Stand-in for Umeng share's QQShareContent. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
