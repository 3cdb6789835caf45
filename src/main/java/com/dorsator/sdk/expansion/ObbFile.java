/*
 * Immutable description of one expansion file: whether it is main or patch, its version, its
 * expected size, and its expected MD5 hex, which is compared ignoring case.
 */
package com.dorsator.sdk.expansion;

/**
 * obb文件定义
 */
public class ObbFile {
    public final boolean mIsMain;       //是否主obb文件
    public final int mFileVersion;      //obb版本号
    public final long mFileSize;        //obb文件大小
    public final String mFileMD5;       //文件MD5值，校验用

    public ObbFile(boolean isMain,int fileVersion,long fileSize,String fileMD5){
        this.mIsMain = isMain;
        this.mFileVersion = fileVersion;
        this.mFileSize = fileSize;
        this.mFileMD5 = fileMD5;
    }
}
