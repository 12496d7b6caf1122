package com.avoscloud.leanchatlib.utils;

/**
 * Intent extra keys of the chat screens, and the keys of a banquet link: the map a banquet search
 * returns to chat and the attrs of a BanquetMessage.
 */
public class Constants {
  public static final String CONVERSATION_ID = "conversation_id";

  public static final String BanquetLinkTitle = "banquet_link_title";
  public static final String BanquetLinkUrl = "banquet_link_url";
  public static final String BanquetLinkCover = "banquet_link_cover";
  public static final String BanquetLinkDescription = "banquet_link_description";
  public static final String BanquetLinkSubtitle = "banquet_link_subtitle";
}
