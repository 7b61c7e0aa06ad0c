package com.obvevex.model.mini.base;

import com.daasuu.epf.bean.MediaBean;
import com.daasuu.epf.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings and the state shared by the three screens.
 */
public class AppConfig {
    // The template server; "localhost" is this machine
    public static String apiBaseUrl = "http://localhost:8559";
    public static String apiSecret = "t0vestudio";
    /**
     * The value that follows this prefix becomes the referrer parameter.
     */
    public static String shareSuffix = "https://play.google.com/store/apps/details?id=com.beautiful.m559.t0vestudio&referrer=";

    // Template being edited
    public static long templateDuration;
    /**
     * This is the template size in pixels that effect boxes are scaled against. A 200-pixel-wide
     * box in a 540-pixel template gives 2.7.
     */
    public static int templateWidth;
    public static int templateHeight;
    // Folder inside the unpacked package that holds the template's resources
    public static String cpiResources = "";
    // Root of the unpacked package, ending in "/"
    public static String resourceDir;
    // The editing folder: the template's resources are copied here, the cropped pictures are
    // saved here and the render reads from here
    public static String workDir;

    // The template's replaceable slots, in order
    public static List<VideoBean> replaceableAssets = new ArrayList<>();
    // Chosen pictures: slot index to picture
    public static Map<Integer, MediaBean> selectedMedia = new HashMap<>();
    // Gallery pictures by folder name, and by path
    public static HashMap<String, List<MediaBean>> folderMedia = new LinkedHashMap<>();
    /**
     * Keyed by file path, so a later put for the same path replaces the earlier picture.
     */
    public static Map<String, MediaBean> mediaByPath = new HashMap<>();

    // Analytics events and parameters
    public static final String eventClick = "template_click";
    public static final String eventVideoPlay = "template_video_play";
    public static final String keyTemplateId = "template_id";
    public static final String keyAction = "action";
    public static final String keyInstalled = "installed";
    public static final String valueUse = "use";
    public static final String valueShare = "share";
    public static final String paramKey = "type";
    public static final String shareVideoEvent = "share_video";
    public static final String shareVideoValue = "video";
    public static final String moreAppsEvent = "more_apps";
    public static final String moreAppsValue = "more";
}
