/*
 * The plugin class that the Flutter engine calls: serves the image splitter channels on the engine's
 * messenger while attached.
 */
package app.splitter

import io.flutter.embedding.engine.plugins.FlutterPlugin

class ImageSplitterPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ImageSplitterApiSetup.setUp(binding.binaryMessenger, SplitterService(binding.applicationContext))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ImageSplitterApiSetup.setUp(binding.binaryMessenger, null)
    }
}
