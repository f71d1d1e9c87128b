/*
 * Serializable class with only its serialVersionUID and no data.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class SubjectModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
