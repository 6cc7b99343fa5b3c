/*
 * Keeps at most one GameUploadData in KOIPreference under the "upload_data" key, and saves, reads,
 * advances and clears it for a multi-file upload. markUploadFinished moves the record on to the
 * next file or deletes it after the last one. fillMap copies a TransferObserver's id, path and
 * state, plus a given percentage, under the public key constants, and getBytesString formats byte
 * counts.
 */
package com.eldavex.utils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.eldavex.network.models.GameUploadData;

import java.util.Map;

public class UploaderUtils
{
  public static final String UPLOAD_PROGRESS = "progress";
  public static final String UPLOAD_FILENAME = "fileName";
  public static final String UPLOAD_STATE = "state";
  public static final String UPLOAD_ID = "id";

  public static void putUploadData(GameUploadData data)
  {
    KOIPreference.put("upload_data", data);
  }

  public static GameUploadData getUploadData()
  {
    return KOIPreference.get("upload_data", GameUploadData.class);
  }

  public static GameUploadData markUploadFinished(int fileIndex)
  {
    GameUploadData data = KOIPreference.get("upload_data", GameUploadData.class);
    // With 3 file paths, fileIndex 0 or 1 bumps fileIndexForNextUpload by one and saves; fileIndex
    // 2 or a missing record removes the key and returns null.
    if (data != null && fileIndex < data.filePaths.size() - 1) {
      data.fileIndexForNextUpload++;
      KOIPreference.put("upload_data", data);
    } else {
      data = null;
      KOIPreference.remove("upload_data");
    }
    return data;
  }

  public static void clearUploadData()
  {
    KOIPreference.remove("upload_data");
  }

  public static void fillMap(Map<String, Object> map, TransferObserver observer, int percentage)
  {
    map.put(UploaderUtils.UPLOAD_ID, observer.getId());
    map.put(UploaderUtils.UPLOAD_FILENAME, observer.getAbsoluteFilePath());
    map.put(UploaderUtils.UPLOAD_PROGRESS, percentage);
    map.put(UploaderUtils.UPLOAD_STATE, observer.getState());
  }

  public static String getBytesString(long bytes)
  {
    String[] quantifiers = new String[] {
        "KB", "MB", "GB", "TB"
    };
    double speedNum = bytes;
    // Division comes before the check, so the smallest unit is KB: 1,048,576 bytes gives 1024 KB,
    // which is not below 512, then 1.00 MB; 512 TB or more returns "", and String.format uses the
    // default locale's decimal separator.
    for (int i = 0; i < quantifiers.length; i++)
    {
      speedNum /= 1024;
      if (speedNum < 512.0)
      {
        return String.format("%.2f", speedNum) + " " + quantifiers[i];
      }
    }
    return "";
  }
}
