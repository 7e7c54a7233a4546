/*
 * Creates channels through ChannelFactory, either with an explicit ChannelCapacity or with the
 * factory's default, each given a supplier function.
 */
package channels;

import functions.Function0;

public final class Channels extends ChannelsBase {

    public static Channel createChannel(
            ChannelCapacity capacity,
            Function0 supplier
    ) {
        return ChannelFactory.create(capacity, supplier);
    }

    public static Channel createDefaultChannel(
            Function0 supplier
    ) {
        return ChannelFactory.createDefault(supplier);
    }

}
