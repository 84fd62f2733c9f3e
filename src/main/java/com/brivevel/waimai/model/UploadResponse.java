package com.brivevel.waimai.model;

/**
 * Reply of the multipart uploads: error "0" with message "success", or "101" when not logged in.
 */
public class UploadResponse {
    public String error;
    public String message;
}
