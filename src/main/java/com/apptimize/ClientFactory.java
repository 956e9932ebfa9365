/*
 * Each resolve builds a new client whose event hub is shared with its binding registry, registers
 * that client's dispatcher with Dispatcher and attaches preference storage to it.
 */
package com.apptimize;

/* package */
final class ClientFactory extends Settings<ApptimizeClient> {

    @Override
    public ApptimizeClient resolve() {
        EventHub eventHub = new EventHub();
        ApptimizeClient client = new ApptimizeClient(eventHub, new UserConfig(), new BindingRegistry(eventHub));
        Dispatcher.register(client.getDispatcher());
        PreferenceStore.attach(client);
        return client;
    }
}
