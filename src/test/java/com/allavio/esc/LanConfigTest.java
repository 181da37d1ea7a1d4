/*
 * Tests the LAN configuration helpers against a device object listening on loopback UDP: printer
 * search, the Ethernet and Wi-Fi configuration chains, the network scan, and the one-shot command
 * payloads that Command builds. Each test points the broadcast address at the loopback broadcast
 * before the device listens, and restores it after closing. Callback results go into one queue,
 * which result() drains while pumping Robolectric's main looper. The configuration steps reuse the
 * printer that searchPrinter found, so in that test they run after the search.
 */
package com.allavio.esc;

import static com.allavio.esc.PrinterTest.assertInOrder;
import static com.allavio.esc.PrinterTest.b;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.allavio.esc.constant.Constants;
import com.allavio.esc.mode.EthernetData;
import com.allavio.esc.mode.WifiAPData;
import com.allavio.esc.mode.WifiSTAData;
import com.allavio.esc.utils.LanConfigUtil;
import com.allavio.esc.utils.UDPConnectionUtil;
import com.allavio.udplibrary.PrinterHelp;
import com.allavio.udplibrary.constant.Command;
import com.allavio.udplibrary.constant.PrinterKey;
import com.allavio.udplibrary.data.Printer;
import com.allavio.udplibrary.data.WifiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

import standin.printer.StandInPrinter;

/** LAN setup and scan over UDP against the stand-in printer, and the one-shot config payloads. */
@RunWith(RobolectricTestRunner.class)
public class LanConfigTest {
    /**
     * Its settings map, read by PrinterKey, holds the bytes the configuration steps wrote; the
     * asserts compare against those bytes.
     */
    private final StandInPrinter device = new StandInPrinter();
    /**
     * Takes results of any type: Printer objects from searches, integer codes from configuration
     * chains, and strings from the scan.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void listen() throws Exception {
        Constants.BROADCAST_ADDRESS = "127.255.255.255"; // reaches every socket on the port, on loopback
        device.listenUdp(Constants.BROADCAST_ADDRESS);
    }

    @After
    public void close() throws Exception {
        device.close();
        Thread.sleep(700); // lets replies still on their way go by
        // Restores the normal broadcast address, so later tests in the same JVM do not keep
        // sending to loopback.
        Constants.BROADCAST_ADDRESS = "255.255.255.255";
    }

    /** Results come on the main thread: runs its looper until one is there. */
    private Object result() throws Exception {
        // Waits at most 15 s; each pass idles the looper before polling, so a result posted during
        // the 10 ms sleep is picked up on the next pass.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Object r = results.poll();
            if (r != null) return r;
            Thread.sleep(10);
        }
        throw new AssertionError("no result");
    }

    @Test
    public void searchesAndConfiguresThePrinter() throws Exception {
        // A second device with its first info entry changed answers the same broadcast, so the
        // search reports two printers through the queue.
        StandInPrinter other = new StandInPrinter();
        other.info[0] = "XY-58";
        other.listenUdp(Constants.BROADCAST_ADDRESS);
        LanConfigUtil.searchPrinter(results::add);
        Printer printer = (Printer) result();
        // The two results must carry different serials, which shows that each device answered
        // rather than one reply arriving twice.
        assertNotEquals("both printers are found", printer.getSn(), ((Printer) result()).getSn());
        // From here on, only device is listening for the configuration steps below.
        other.close();
        assertNotNull(printer.getSn());

        // the stand-in answers at once: a reply that came before the SDK listened would cost a 2 s retry
        long start = System.currentTimeMillis();

        // With DHCP off, the chain writes the DHCP flag, the address, the mask and the gateway as
        // separate settings; 0 means the whole chain finished.
        LanConfigUtil.setEthernetConfig(printer, new EthernetData(false, "192.168.1.50", "255.255.255.0", "192.168.1.1"), results::add);
        assertEquals(0, result());
        assertArrayEquals(b(0), device.settings.get(PrinterKey.ETH_DHCP));
        assertArrayEquals(b(50, 1, 168, 192), device.settings.get(PrinterKey.ETH_IP));
        assertArrayEquals(b(0, 255, 255, 255), device.settings.get(PrinterKey.ETH_SUBNET_MASK));
        assertArrayEquals(b(1, 1, 168, 192), device.settings.get(PrinterKey.ETH_GATEWAY));

        // Station setup writes the Wi-Fi mode first; the AP setup after it overwrites the mode but
        // leaves the station SSID and DHCP flag in place, as the asserts that follow show.
        LanConfigUtil.setWifiStaConfig(printer, new WifiSTAData("shop", "", "secret", true, "", "", ""), results::add);
        assertEquals(0, result());
        assertArrayEquals("station mode", b(2), device.settings.get(PrinterKey.WIFI_MODE));
        LanConfigUtil.setWifiApConfig(printer, new WifiAPData("ap", false, "pw123456"), results::add);
        assertEquals(0, result());
        assertArrayEquals("access point mode", b(1), device.settings.get(PrinterKey.WIFI_MODE));
        assertEquals("shop", new String(device.settings.get(PrinterKey.WIFI_SSID)).trim());
        assertArrayEquals(b(1), device.settings.get(PrinterKey.WIFI_DHCP_ENABLE));
        assertEquals("pw123456", new String(device.settings.get(PrinterKey.WIFI_AP_PWD)).trim());
        assertArrayEquals("password required", b(3), device.settings.get(PrinterKey.WIFI_PWD_REQUIRE));
        // Timed from before the Ethernet step, so the limit covers all three configuration calls
        // together.
        assertTrue("no step waited for a retry", System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void configChainsReportMissingInputAndSilence() throws Exception {
        // -2 marks missing input (a null printer here, a null EthernetData below), while -1 marks
        // a failure during the chain.
        LanConfigUtil.setWifiApConfig(null, new WifiAPData("ap", true, ""), results::add);
        assertEquals(-2, result());
        LanConfigUtil.setEthernetConfig(new Printer("", "s", "", "", "", "", "", "", "", "", ""), null, results::add);
        assertEquals(-2, result());
        LanConfigUtil.setEthernetConfig(new Printer("", "s", "", "", "", "", "", "", "", "", ""),
                new EthernetData(false, "192.168.1.50", "255.255.255.0", "192.168.1"), results::add);
        // The gateway has only three octets, so building its command fails; the chain reports -1
        // through the callback instead of throwing to the caller.
        assertEquals("a malformed gateway", -1, result());
        device.answers = 1; // answers the DHCP step only: nothing confirms the save
        LanConfigUtil.setEthernetConfig(new Printer("", "s", "", "", "", "", "", "", "", "", ""),
                new EthernetData(true, "", "", ""), results::add);
        // The DHCP step is answered but the step after it is not, so the chain gives up with -1
        // instead of waiting without end.
        assertEquals(-1, result());
        device.close(); // no printer answers: three tries, then -1
        LanConfigUtil.setEthernetConfig(new Printer("", "s", "", "", "", "", "", "", "", "", ""),
                new EthernetData(true, "", "", ""), results::add);
        assertEquals(-1, result());
    }

    @Test
    public void scansForPrinters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The callback receives model, MAC and IP for each replying printer; the queue is polled
        // here without idling the main looper.
        UDPConnectionUtil.getUdpIP(context, (model, mac, ip) -> results.add(model + " " + mac + " " + ip));
        assertEquals("SP-80 AA:BB:CC:00:11:22 127.0.0.1", results.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        Thread.sleep(500); // the scan waits for more replies
        UDPConnectionUtil.closeScan();
        Thread.sleep(2500); // and sees closeScan within its 1 s receive timeout
        // Matches any live thread whose class name begins with UDPConnectionUtil's, which covers
        // that class's nested and anonymous thread classes.
        assertFalse("the scan thread ends", Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(UDPConnectionUtil.class.getName())));
    }

    @Test
    public void buildsOneShotConfigPayloads() {
        // Each entry is 1, a key byte, 0, a length byte and that many value bytes: for example 1,
        // 101, 0, 4 carries the reversed octets of 192.168.1.50. The payload ends with the
        // reset_printer text.
        assertArrayEquals(b(1, 100, 0, 1, 0, 1, 101, 0, 4, 50, 1, 168, 192, 1, 102, 0, 4, 0, 255, 255, 255,
                        1, 103, 0, 4, 1, 1, 168, 192, 'r', 'e', 's', 'e', 't', '_', 'p', 'r', 'i', 'n', 't', 'e', 'r'),
                Command.getEthCMD(false, "192.168.1.50", "255.255.255.0", "192.168.1.1"));
        // PrinterKey.AP and the encryption names are blank in the SDK: a blank model is AP
        byte[] ap = Command.getWifiCMD(new WifiModel("", "ap", "10.0.0.1", "WPA2", "pw", "", true, "", "", "", "", ""));
        // assertInOrder allows other entries between the checked ones; the SSID and password
        // fields are 32 bytes long, so only their start is checked.
        assertInOrder(ap, b(1, 120, 0, 1, 1, 1, 122, 0, 32, 'a', 'p', 0), b(1, 128, 0, 4, 1, 0, 0, 10),
                b(1, 121, 0, 1, 3, 1, 123, 0, 32, 'p', 'w', 0), "reset_printer".getBytes());
        byte[] sta = Command.getWifiCMD(new WifiModel("STA", "", "", "", "", "shop", false, "10.0.0.9", "10.0.0.1",
                "255.0.0.0", "", ""));
        assertInOrder(sta, b(1, 120, 0, 1, 2, 1, 124, 0, 32, 's', 'h', 'o', 'p', 0), b(1, 130, 0, 1, 0, 1, 129, 0, 4, 9, 0, 0, 10,
                1, 133, 0, 4, 1, 0, 0, 10, 1, 134, 0, 4, 0, 0, 0, 255, 'r'));
        assertInOrder(PrinterHelp.wifiApEncrypt("s", true), b(1, 121, 0, 1, 3)); // encrypted, as getWifiCMD writes it
        // a malformed address is an error, not a missing or shorter command
        assertThrows(IllegalArgumentException.class, () -> Command.ethGateway("192.168.1"));
        // A three-octet mask throws as well, and so does a three-octet AP address in a WifiModel.
        assertThrows(IllegalArgumentException.class, () -> Command.getEthCMD(false, "192.168.1.50", "255.255.255", ""));
        assertThrows(IllegalArgumentException.class, () -> Command.getWifiCMD(new WifiModel("", "ap", "10.0.0", "", "",
                "", true, "", "", "", "", "")));
    }
}
