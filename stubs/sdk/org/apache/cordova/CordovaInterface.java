// Stand-in for Apache Cordova 3.x's CordovaInterface (org.apache.cordova); the served Cordova 10+ has
// another API. Only the type: the app passes its CordovaActivity where Cordova asks for one.
package org.apache.cordova;

public interface CordovaInterface {
}
