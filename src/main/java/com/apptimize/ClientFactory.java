package com.apptimize;

/* package */
final class ClientFactory extends Settings<ApptimizeClient> {

    @Override
    public ApptimizeClient resolve() {
        EventHub eventHub = new EventHub();
        ApptimizeClient client = new ApptimizeClient(eventHub, new UserConfig(), new BindingRegistry(eventHub));
        ComponentRegistry.register(client.getComponent());
        PreferenceStore.attach(client);
        return client;
    }
}
