/*
 * Describes an attached file as a Smack packet extension: setters fill in the name, numeric type
 * and time, and toXML writes them as child elements inside a fileinfo element.
 */
package com.bratetix.onetwo.module.message.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class FileMessageExtension implements ExtensionElement {

    private String fileName;
    private int fileType;
    private long time;

    @Override
    public CharSequence toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        buf.append("<filename>").append(StringUtils.escapeForXml(getFileName()));
        buf.append("</filename>");
        buf.append("<type>").append(getFileType());
        buf.append("</type>");
        buf.append("<time>").append(getTime());
        buf.append("</time>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getElementName() {
        return "fileinfo";
    }

    @Override
    public String getNamespace() {
        return "filexml";
    }
}
