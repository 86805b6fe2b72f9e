/*
 * Declares no methods; the adapter listener hands it out as the upload object.
 */
package com.cm.iot.shareframe.datatransfer.upload;

public interface IFileUpLoader {

}
