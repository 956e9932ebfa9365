/*
 * A map holding the certificate's subject and issuer distinguished names, in the RFC 2253 string
 * form that getName returns.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * The details of a signing certificate, as reported when a debuggable app is not signed with a debug certificate.
 */
class CertificateParams extends HashMap<String, Object> {
    CertificateParams(X509Certificate certificate) {
        put("subject", certificate.getSubjectX500Principal().getName());
        put("issuer", certificate.getIssuerX500Principal().getName());
    }
}
