/*
 * Supplies the app's six Expo unimodule packages as one list, with a new instance of each package
 * created on every call.
 */
package com.dalneto.androidApp.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.permissions.PermissionsPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // The explicit type argument makes this a list of the Package interface; the list is
    // fixed-size, so adding or removing entries throws UnsupportedOperationException.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new FontLoaderPackage(),
        new ImageLoaderPackage(),
        new LinearGradientPackage(),
        new PermissionsPackage()
    );
  }
}
