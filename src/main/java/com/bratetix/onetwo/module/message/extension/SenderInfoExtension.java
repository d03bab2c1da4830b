/*
 * Carries a sender's display name and avatar inside a message as a Smack extension, which toXML
 * serialises into a userinfo element with name and avatar children.
 */
package com.bratetix.onetwo.module.message.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class SenderInfoExtension implements ExtensionElement {
    private String name;//用户名称
    private String avatar;//用户头像

    @Override
    public CharSequence toXML() {
        // Fields are appended with XML special characters escaped. An unset field is written as the text
        // null, giving for example <userinfo><name>null</name>…
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        buf.append("<name>").append(escape(getName()));
        buf.append("</name>");
        buf.append("<avatar>").append(escape(getAvatar()));
        buf.append("</avatar>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getElementName() {
        return "userinfo";
    }

    @Override
    public String getNamespace() {
        return "userinfoxml";
    }
}
