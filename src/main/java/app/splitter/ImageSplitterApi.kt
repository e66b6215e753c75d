/*
 * The image splitter API that the channel handlers serve.
 */
package app.splitter

interface ImageSplitterApi
