/*
 * Grid positions of share targets, matching SocialShare's resource arrays.
 */
package com.briverix.utils;

interface ShareChannel {
	int SHARE_TO_WEIBO = 0;
	int SAHRE_TO_WEIXIN = 1;
	int SHARE_TO_FRIEND_CIRCLE = 2;
	int SHARE_TO_QQ = 3;
	int SHARE_TO_QQ_SPACE = 4;
	int SHARE_TO_SMS = 5;
}
