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
        // Fields are appended as they are, with no escaping. An unset field is written as the text
        // null, giving for example <userinfo><name>null</name>…
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        buf.append("<name>").append(getName());
        buf.append("</name>");
        buf.append("<avatar>").append(getAvatar());
        buf.append("</avatar>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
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
