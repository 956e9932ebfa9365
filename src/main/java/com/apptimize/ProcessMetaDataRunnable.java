/*
 * Carries parsed experiment metadata together with a URL hash, an ETag and a force flag, and on
 * run passes all four to the manager's setEnrolledVariant in that order.
 */
package com.apptimize;

class ProcessMetaDataRunnable extends BaseRunnable {

    final ExperimentManager manager;
    final ExperimentDefinition metaData;
    final String urlHash;
    final String etag;
    final boolean force;

    ProcessMetaDataRunnable(final ExperimentManager manager, final ExperimentDefinition metaData,
                            final String urlHash, final String etag, final boolean force) {
        this.manager = manager;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        manager.setEnrolledVariant(metaData, urlHash, etag, force);
    }
}
