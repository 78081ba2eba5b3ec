package com.zalbetra.bean;

/**
 * A recommended resource of the home tab: a row of resource-store-list, the same data as a store.
 */
public class Resource extends ResourceStore {
}
