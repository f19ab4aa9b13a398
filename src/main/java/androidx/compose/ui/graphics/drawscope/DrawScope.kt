package androidx.compose.ui.graphics.drawscope

import android.support.v4.media.session.b_2
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import graphics.DrawSource
import graphics.ImagePaint
import graphics.PathShape
import shared.NodeDrawScope

@DrawScopeMarker
interface DrawScope : Density {

  fun B0(p0: Float, p1: Long, p2: Long)

  fun C(p0: ImageBitmap, p1: ImagePaint)

  fun I(p0: Long, p1: Float, p2: Float, p3: Long, p4: Long, p5: DrawStyle)

  fun getDrawContext(): DrawContext

  fun Y(p0: Long, p1: Long, p2: Long, p3: DrawStyle, p4: Int)

  fun drawImage(
    bitmap: ImageBitmap,
    srcOffset: Long,
    srcSize: Long,
    dstOffset: Long,
    dstSize: Long,
    alpha: Float,
    style: DrawStyle,
    colorFilter: ColorFilter?,
    blendMode: Int
  )

  // The default body draws through the overload above without the last int (the filter
  // quality); going through G0 would call this method again, without end.
  fun drawImage(
    bitmap: ImageBitmap,
    srcOffset: Long,
    srcSize: Long,
    dstOffset: Long,
    dstSize: Long,
    alpha: Float,
    style: DrawStyle,
    colorFilter: ColorFilter?,
    blendMode: Int,
    filterQuality: Int
  ) {
    drawImage(bitmap, srcOffset, srcSize, dstOffset, dstSize, alpha, style, colorFilter, blendMode)
  }

  fun d0(p0: Long, p1: Long, p2: Long, p3: Float)

  fun d1(p0: Brush, p1: Long, p2: Long, p3: Long, p4: Float, p5: DrawStyle)

  /**
   * Size of the current drawing context, as a packed Long.
   */
  fun getSize(): Long = getDrawContext().size()

  fun g1(p0: DrawSource, p1: Long, p2: Long, p3: Float, p4: Float)

  fun getLayoutDirection(): LayoutDirection

  fun j(p0: Path, p1: Brush, p2: Float, p3: DrawStyle, p4: Int)

  fun getCenter(): Long = b_2.v(getDrawContext().size())

  fun l1(p0: Brush, p1: Long, p2: Long, p3: Float, p4: DrawStyle)

  // Helpers that fill in default arguments according to the bit mask in the last parameter
  companion object {
    @JvmStatic
    fun E0(scope: DrawScope, path: Path, brush: Brush, f: Float, style: Stroke, i: Int) {
      // Bit 4 forces alpha 1.0, bit 8 forces fill style, and bit 0x20 passes 3; without it 0 is
      // passed, not i.
      scope.j(
        path,
        brush,
        if ((i and 4) != 0) 1.0f else f,
        if ((i and 8) != 0) Fill else style,
        if ((i and 0x20) != 0) 3 else 0
      )
    }

    @JvmStatic
    fun G0(
      scope: DrawScope,
      bitmap: ImageBitmap,
      srcOffset: Long,
      srcSize: Long,
      dstOffset: Long,
      dstSize: Long,
      alpha: Float,
      style: DrawStyle,
      colorFilter: ColorFilter?,
      blendMode: Int,
      filterQuality: Int,
      i2: Int
    ) {
      // Mask bits: 2 zeroes srcOffset, 8 zeroes dstOffset, 0x10 reuses srcSize for dstSize, 0x20
      // forces alpha 1.0, 0x40 forces fill, and 0x100 and 0x200 set the last two ints to 3 and 1.
      scope.drawImage(
        bitmap,
        if ((i2 and 2) != 0) 0L else srcOffset,
        srcSize,
        if ((i2 and 8) != 0) 0L else dstOffset,
        if ((i2 and 0x10) != 0) srcSize else dstSize,
        if ((i2 and 0x20) != 0) 1.0f else alpha,
        if ((i2 and 0x40) != 0) Fill else style,
        colorFilter,
        if ((i2 and 0x100) != 0) 3 else blendMode,
        if ((i2 and 0x200) != 0) 1 else filterQuality
      )
    }

    @JvmStatic
    fun W(scope: DrawScope, l: Long, l1: Long, i: Int) {
      // Subtracting 0L (both halves 0.0f) leaves the context size unchanged, so bit 4 means the
      // full size.
      val l2 = if ((i and 4) != 0) offsetSize(scope.getSize(), 0L) else l1
      val i1 = if ((i and 0x40) != 0) 3 else 0
      scope.Y(l, 0L, l2, Fill, i1)
    }

    @JvmStatic
    fun Y0(scope: DrawScope, l: Long, f: Float, l1: Long, i: Int) {
      // Bit 4 falls back to getCenter(), which is derived from the context size.
      scope.B0(f, l, if ((i and 4) != 0) scope.getCenter() else l1)
    }

    @JvmStatic
    fun l(scope: ContentDrawScope, brush: Brush, l: Long, l1: Long, l2: Long, style: DrawStyle, i: Int) {
      // With bit 2 the offset is 0L; with bit 4 the size becomes the context size minus that
      // offset, so the shape reaches the far edge.
      val l3 = if ((i and 2) != 0) 0L else l
      scope.d1(
        brush,
        l3,
        if ((i and 4) != 0) offsetSize(scope.getSize(), l3) else l1,
        l2,
        1.0f,
        if ((i and 0x20) != 0) Fill else style
      )
    }

    @JvmStatic
    fun m(scope: DrawScope, brush: Brush, l: Long, l1: Long, f: Float, style: DrawStyle, i: Int) {
      // Same defaults as l(): the offset falls back to 0L and the size to whatever space remains
      // after that offset.
      val l2 = if ((i and 2) != 0) 0L else l
      scope.l1(
        brush,
        l2,
        if ((i and 4) != 0) offsetSize(scope.getSize(), l2) else l1,
        if ((i and 8) != 0) 1.0f else f,
        if ((i and 0x10) != 0) Fill else style
      )
    }

    // Subtracts two packed float pairs (x in the high 32 bits, y in the low 32 bits)
    @JvmStatic
    fun offsetSize(a: Long, b: Long): Long {
      // Example: a packs (5.0, 3.0) and b packs (2.0, 1.0); the result packs (3.0, 2.0).
      val xDiff = Float.fromBits((a shr 32).toInt()) - Float.fromBits((b shr 32).toInt())
      val yDiff =
        Float.fromBits((a and 4294967295L).toInt()) - Float.fromBits((b and 4294967295L).toInt())
      // Masking the y bits stops a negative y from sign-extending over the x half.
      return (xDiff.toRawBits().toLong() shl 32) or (yDiff.toRawBits().toLong() and 4294967295L)
    }

    @JvmStatic
    fun v(receiver: NodeDrawScope, shape: PathShape, l: Long) {
      receiver.draw(shape, l, Fill)
    }
  }
}
