// Stand-in for the Umeng social SDK (sign-in and share service): the share-board entry that was picked.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
