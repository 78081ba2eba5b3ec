package com.zalbetra.bean;

/**
 * Type argument of the course category tree list.
 */
public class TreeBean {
}
