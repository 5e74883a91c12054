/*
 * Marker annotation with no elements, kept at default class-file retention.
 */
package cn.rongcloud.rce.kit.service;

public @interface OnLifecycleMethod {
}
