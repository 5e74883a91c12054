/*
 * Makes an HttpCookie storable with Java serialization. The cookie field is transient, and
 * writeObject and readObject write it and rebuild it field by field.
 */
package cn.rongcloud.rce.lib.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * An HttpCookie that can be written with Java serialization (kept hex-encoded in preferences).
 */
public class SerializableHttpCookie implements Serializable {

    /**
     * Changing this value makes cookies stored earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public transient HttpCookie cookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Only name, value, domain, path, max age and secure are written, so any other cookie
     * attribute is lost in a round trip.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeLong(cookie.getMaxAge());
        out.writeBoolean(cookie.getSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads must follow the exact order of writeObject. Java evaluates the constructor
        // arguments left to right, so name is read before value.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setSecure(in.readBoolean());
    }
}
