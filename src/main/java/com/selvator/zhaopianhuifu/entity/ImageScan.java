package com.selvator.zhaopianhuifu.entity;

/**
 * 扫描状态: what the scan or a selection just did, and at which position (for a selection).
 */
public class ImageScan {

    public enum ImageScanState {
        START_SCAN, SCANNING, CHANGE, END_SCAN, CANCEL, CLICK, CHECK
    }

    private int position;

    private ImageScanState imageScanState;

    public ImageScan setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImageScanState getImageScanState() {
        return imageScanState;
    }

    public ImageScan setImageScanState(ImageScanState imageScanState) {
        this.imageScanState = imageScanState;
        return this;
    }
}
