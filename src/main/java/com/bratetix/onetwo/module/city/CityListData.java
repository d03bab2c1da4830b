/*
 * Empty event marking that the city list has finished loading.
 */
package com.bratetix.onetwo.module.city;

import java.io.Serializable;

public class CityListData implements Serializable {
}
