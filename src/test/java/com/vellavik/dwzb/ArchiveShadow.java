package com.vellavik.dwzb;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.security.CodeSigner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The phone's part Robolectric lacks: the package manager reads a downloaded package's signers (its JAR signature). Set in robolectric.properties. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ArchiveShadow extends ShadowApplicationPackageManager {

    @Implementation
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        // Opened with verification on, so each entry's signers are checked against its signature.
        try (JarFile jar = new JarFile(path, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // An archive without a manifest is not a package, so the answer is null, as for an
            // unreadable file.
            if (manifest == null) return null;
            jar.getInputStream(manifest).readAllBytes(); // the signers are known once the entry is read and verified
            CodeSigner[] signers = manifest.getCodeSigners();
            PackageInfo info = new PackageInfo();
            // An unsigned manifest gives null signers, which becomes an empty array rather than a
            // failure.
            info.signatures = new Signature[signers == null ? 0 : signers.length];
            for (int i = 0; i < info.signatures.length; i++) {
                // Each signer's path starts with the signer's own certificate.
                info.signatures[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
            }
            return info;
        } catch (Exception e) {
            // Any read or verification failure reads as an archive that cannot be parsed.
            return null;
        }
    }
}
