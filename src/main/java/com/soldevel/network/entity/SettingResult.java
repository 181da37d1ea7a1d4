package com.soldevel.network.entity;

import java.util.HashMap;

/**
 * The account's settings, name to value, as the server sends them.
 */
public class SettingResult extends HashMap<String, Object> {
}
