/*
 * Announces product names on a fixed UDP multicast group and port, and reports announcements from
 * other processes that name one of the same products. One static MulticastThread is created on the
 * first successful startSync call; later calls only replace the name list and handler and send a
 * fresh announcement. Each datagram is an 8-byte random session id followed by the names separated
 * by zero bytes. The receive loop drops packets from its own session, packets too short to hold a
 * name and, unless loopback is on, packets sent from this host, then calls the handler once for
 * each segment that equals a listened name.
 */
package com.welneria.internal.license;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class UdpLicenseSync
{
    private static MulticastThread receiver;

    public static void listen(String product, PacketHandler handler)
    {
        // Loopback follows the license.udp_loopback_enabled system property and is off when it is
        // unset.
        UdpLicenseSync.startSync(Collections.singleton(product), handler, Boolean.getBoolean("license.udp_loopback_enabled"));
    }
    public static void startSync(Set<String> productNames, PacketHandler callback, boolean loopbackEnabled)
    {
        try
        {
            // Later calls reuse the running thread, so their loopbackEnabled argument has no
            // effect.
            if (receiver == null)
            {
                receiver = new MulticastThread(productNames, callback, loopbackEnabled);
                receiver.start();
            }
            else
            {
                receiver.setKeys(productNames, callback);
            }
        }
        catch (IOException e)
        {
        }
    }

    private static class MulticastThread extends Thread
    {
        private List<String> keys;
        private byte[] sessionId;
        private MulticastSocket socket;
        private PacketHandler handler;

        private final static int port = 9679;
        private final static String groupAddress = "228.7.6.9";

        private static InetAddress group;
        private boolean loopback;

        public void setKeys(Set<String> products, PacketHandler callback) throws IOException
        {
            // The data is the names' bytes joined by single zero bytes: {"ab","cde"} needs 2 + 3 +
            // 1 = 6 bytes, "ab\0cde".
            keys = new ArrayList<>(products);
            int len = keys.size() - 1;
            for (String key : keys)
            {
                len += key.getBytes().length;
            }
            byte[] data = new byte[len];
            int idx = 0;
            for (int i = 0; i < keys.size(); i++)
            {
                byte[] key = keys.get(i).getBytes();
                System.arraycopy(key, 0, data, idx, key.length);
                idx += key.length;
                if (i < keys.size() - 1)
                {
                    data[idx++] = (byte)0;
                }
            }
            handler = callback;

            // The id and names together must fit in the 2000-byte buffer; only sessionId.length +
            // data.length bytes are sent.
            byte[] buf = new byte[2000];
            System.arraycopy(sessionId, 0, buf, 0, sessionId.length);
            System.arraycopy(data, 0, buf, sessionId.length, data.length);
            DatagramPacket pack = new DatagramPacket(buf, sessionId.length + data.length, group, port);
            socket.send(pack);
        }
        public MulticastThread(Set<String> productNames, PacketHandler callback, boolean loopbackEnabled) throws IOException
        {
            super("jprofiler_ius");
            loopback = loopbackEnabled;
            sessionId = new byte[8];
            // The random id lets run recognize and skip this thread's own announcements.
            new Random().nextBytes(sessionId);
            socket = new MulticastSocket(port);
            NetworkInterface ni = findLocalInterface();
            if (ni != null)
            {
                socket.setNetworkInterface(ni);
            }
            // packets are looped back to this host only when loopback is enabled
            socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, loopback);
            // group is assigned before setKeys runs, since setKeys sends to it.
            group = InetAddress.getByName(groupAddress);
            // we don't care about the local address
            socket.joinGroup(new InetSocketAddress(group, 0), ni);

            // The first announcement goes out from the constructor, before the thread is started.
            setKeys(productNames, callback);
        }

        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    // A new buffer for each packet keeps data already handed to the handler from
                    // being overwritten by the next receive.
                    byte[] buf = new byte[2000];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    // With loopback off, every packet from an address of this host is dropped,
                    // including those from other processes here.
                    if (!loopback && isLocalAddress(packet.getAddress()))
                    {
                        continue;
                    }

                    // A packet no longer than the session id carries no name.
                    if (packet.getLength() <= sessionId.length)
                    {
                        continue;
                    }
                    boolean same = true;
                    for (int i = 0; i < sessionId.length && same; i++)
                    {
                        same = buf[i] == sessionId[i];
                    }
                    if (same)
                    {
                        continue;
                    }

                    int idx = sessionId.length;
                    // Each processSegment call returns the start of the next zero-separated
                    // segment, so the loop ends at the packet length.
                    while (idx < packet.getLength())
                    {
                        idx = processSegment(buf, idx, packet);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        private int processSegment(byte[] buf, int sidx, DatagramPacket packet)
        {
            int len = packet.getLength();
            int idx = sidx;
            while (idx < len && buf[idx] != 0)
            {
                idx++;
            }
            byte[] data = new byte[idx - sidx];
            System.arraycopy(buf, sidx, data, 0, idx - sidx);

            for (String key : keys)
            {
                if (Arrays.equals(key.getBytes(), data))
                {
                    handler.onPacket(packet);
                }
            }

            // Skips the zero separator. Example: data "ab\0cde" after the id gives segment "ab"
            // and returns 11, then "cde" and returns 14, the packet length.
            return idx < len ? idx + 1 : idx;
        }

        public static boolean isLocalAddress(InetAddress ia)
        {
            // Wildcard and loopback addresses count as local, as does any address bound to one of
            // this host's interfaces; lookup errors count as not local.
            if (ia.isAnyLocalAddress() || ia.isLoopbackAddress())
            {
                return true;
            }

            try
            {
                return NetworkInterface.getByInetAddress(ia) != null;
            }
            catch (Throwable t)
            {
            }

            return false;
        }

    }

    /**
     * Prefers the interface that carries the local host address and falls back to the loopback
     * interface. An UnknownHostException from resolving the local host is not caught here and
     * propagates to the constructor.
     */
    private static NetworkInterface findLocalInterface() throws UnknownHostException, SocketException
    {
        NetworkInterface intf = null;
        try
        {
            intf = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (intf != null)
            {
                return intf;
            }

            // Fall back to loopback
            return NetworkInterface.getByInetAddress(InetAddress.getByName(null));
        }
        catch (SocketException e)
        {
            // Fall back to loopback
            return NetworkInterface.getByInetAddress(InetAddress.getByName(null));
        }
    }

    /**
     * Receives the whole datagram, session id included, on the receiver thread.
     */
    public interface PacketHandler
    {
        void onPacket(DatagramPacket packet);
    }
}
