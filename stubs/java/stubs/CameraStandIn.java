package stubs;

import cxro.common.device.Camera.CameraCORBAOperations;
import cxro.common.device.Camera.Pixis.PixisCORBAHelper;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;

/**
 * STAND-IN for the Pixis camera server and its camera, which cannot be had here. A CORBA server
 * on a loopback port, reachable at corbaloc:iiop:127.0.0.1:PORT/LsiCamera, that answers the
 * operations the library calls, initCamera and uninitCamera, with the marshalling of
 * _PixisCORBAStub. It has cameras 0 to cameras - 1 (none, for a server whose camera is
 * unplugged) and keeps whether a camera is initialized; any other operation is refused.
 *
 * Run it by itself with the test classpath: stubs.CameraStandIn PORT [CAMERAS] (see the README).
 */
public final class CameraStandIn extends CorbaStandIn {

    private final Camera camera;

    public CameraStandIn(int port, int cameras) throws Exception {
        this(port, new Camera(cameras));
    }

    private CameraStandIn(int port, Camera camera) throws Exception {
        super(port, "LsiCamera", camera);
        this.camera = camera;
    }

    public boolean isInitialized() {
        synchronized (camera) {
            return camera.initialized >= 0;
        }
    }

    /** The servant: the operations and their dispatch. */
    static final class Camera extends org.omg.PortableServer.Servant
            implements InvokeHandler, CameraCORBAOperations {

        private final int cameras;
        /** Index of the initialized camera, or -1. */
        private int initialized = -1;

        Camera(int cameras) {
            this.cameras = cameras;
        }

        public synchronized boolean initCamera(int index) {
            if (index < 0 || index >= cameras) {
                return false;
            }
            initialized = index;
            return true;
        }

        public synchronized boolean uninitCamera() {
            boolean was = initialized >= 0;
            initialized = -1;
            return was;
        }

        @Override
        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return new String[] {PixisCORBAHelper.id(), "IDL:cxro/common/device/Camera/CameraCORBA:1.0"};
        }

        @Override
        public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
            boolean answer;
            switch (method) {
                case "initCamera": answer = initCamera(in.read_long()); break;
                case "uninitCamera": answer = uninitCamera(); break;
                default: throw new BAD_OPERATION(method);
            }
            OutputStream out = handler.createReply();
            out.write_boolean(answer);
            return out;
        }
    }

    public static void main(String[] args) throws Exception {
        int cameras = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        CameraStandIn standIn = new CameraStandIn(Integer.parseInt(args[0]), cameras);
        System.out.println("camera stand-in at corbaloc:iiop:127.0.0.1:" + standIn.getPort() + "/LsiCamera");
        Thread.currentThread().join();
    }
}
