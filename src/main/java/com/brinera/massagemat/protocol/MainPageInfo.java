/*
 * One banner of the home page. The image is loaded from url, and a tap on the title opens h5Url.
 * Each field is a String, null until set.
 */
package com.brinera.massagemat.protocol;

/**
 * 首页一张轮播图: 标题, 图片地址, 点击标题打开的页面
 */
public class MainPageInfo {
    private String title;
    private String url;
    private String h5Url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
