/*
 * Serializable group of HorseItem entries with id, name, images and type strings.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;
import java.util.ArrayList;

public class HorseGroup implements Serializable {
    public String id;
    public String name;
    public String images;
    public String type;
    public ArrayList<HorseItem> horses;
}
