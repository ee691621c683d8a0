/*
 * Builds a multi-page TIFF from a PNG and the scaled "@Nx" PNGs beside it in the same directory.
 * mergeHiResImages gathers those siblings by ascending factor. It then writes the base image as
 * the first page and each sibling as a further page of one write sequence, and returns the new
 * temporary file. Each sibling must be exactly N times the base in both width and height. If the
 * source is not an existing PNG or has no siblings, the source file itself comes back.
 */
package com.install4j.dmg.dsstore

import com.melmedor.core.NameCheckException
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import javax.imageio.ImageWriter

internal object HiResTiffWriter {

    private const val pngExtension = "png"

    /**
     * Combines a PNG with its "@Nx" variants (N = 2..16) into a multi-resolution TIFF.
     * Returns the source file unchanged if it is not a PNG or no variants exist.
     */
    fun mergeHiResImages(source: File, tempDir: File): File {
        if (source.extension == pngExtension && source.isFile()) {
            val sourceDir = source.getAbsoluteFile().getParentFile()

            val images: MutableList<Pair<Int, File>> = mutableListOf()
            for (fac2 in 2..16) {
                val imgFile = File(sourceDir, "${source.nameWithoutExtension}@${fac2}x.$pngExtension")
                if (imgFile.isFile()) {
                    images.add(Pair(fac2, imgFile))
                }
            }
            // No sibling means there is nothing to merge, so no temp file or writer is created.
            if (images.isEmpty()) {
                return source
            }
            val tmpFile: File = File.createTempFile("hires", ".tiff", tempDir)
            val tiffWriters = ImageIO.getImageWritersByFormatName("TIFF")
            if (!tiffWriters.hasNext()) {
                throw IllegalStateException("No TIFF writer found.")
            }
            val tiffWriter: ImageWriter = tiffWriters.next() as ImageWriter
            try {
                Files.newOutputStream(tmpFile.toPath()).use { out ->
                    ImageIO.createImageOutputStream(out).use { stream ->
                        tiffWriter.setOutput(stream)
                        val writeParam = tiffWriter.getDefaultWriteParam()
                        // LZW compression is requested only when the writer reports it can
                        // compress; otherwise the default parameters are used unchanged.
                        if (writeParam.canWriteCompressed()) {
                            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT)
                            writeParam.setCompressionType("LZW")
                        }
                        // A sequence must be prepared before writeToSequence is called; the null
                        // argument supplies no stream metadata.
                        tiffWriter.prepareWriteSequence(null)
                        // The base image is read inside the sequence so it becomes the first page
                        // and gives the reference size for all later checks.
                        val baseImage: BufferedImage = ImageIO.read(source)
                            ?: throw NameCheckException("Could not read source image $source")
                        tiffWriter.writeToSequence(IIOImage(baseImage, null, null), writeParam)
                        for (imageAndScale in images) {
                            val scale = imageAndScale.first
                            val imageFile = imageAndScale.second
                            val image = ImageIO.read(imageFile)
                                ?: throw NameCheckException("Could not read source image $imageFile")
                            // Example: a 64x48 base with scale 2 requires exactly 128x96; any
                            // other size aborts the whole merge with NameCheckException.
                            if (image.getWidth() != baseImage.getWidth() * scale || image.getHeight() != baseImage.getHeight() * scale) {
                                throw NameCheckException(
                                    "Image " + imageFile + " has wrong dimensions: " + image.getWidth() + "x" + image.getHeight()
                                        .toString() + " instead of " + baseImage.getWidth() * scale + "x" + (baseImage.getHeight() * scale)
                                )
                            }
                            tiffWriter.writeToSequence(IIOImage(image, null, null), writeParam)
                        }
                        // Ends the sequence while the streams are still open, before the use
                        // blocks close them.
                        tiffWriter.endWriteSequence()
                    }
                }
            } finally {
                // Disposal sits in finally so the writer is released even when a read or size
                // check throws.
                tiffWriter.dispose()
            }
            return tmpFile
        }

        return source
    }
}
