// Stands in for the IM SDK: a menu entry of a public service (the app only passes it along).
package io.rong.imlib.publicservice.model;

public class PublicServiceMenuItem {
}
