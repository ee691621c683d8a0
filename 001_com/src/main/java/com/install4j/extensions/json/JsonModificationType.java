package com.install4j.extensions.json;

/**
 * The modifications the JSON action can make.
 */
public enum JsonModificationType {
    SET_VALUES, REPLACE_VALUES, ADD_TO_ARRAYS, DELETE_VALUES, ADD_OR_UPDATE_KEYS, RENAME_KEYS
}
