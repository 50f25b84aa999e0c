package de.velvitra.android.api.model;

/**
 * A linked user. Objects can be shared with links through their share tags.
 */
public class Link extends UserWithShares {
}
