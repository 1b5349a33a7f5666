/*
 * Implements point addition, doubling and negation on coordinates held as x, y and a single z,
 * doing the field arithmetic on raw int arrays through BinaryFieldOps and Nat. add rescales each
 * point's x by the other's Z squared and its y by Z cubed before comparing them, and twice builds
 * its slope from 3(X − Z²)(X + Z²). Both methods pass a few scratch arrays from step to step and
 * wrap some of them as the result's coordinates, so the order of the steps decides which values
 * are still intact when read.
 */
package crypto.ec.binary;

import ec.ECCurve;
import ec.ECPoint;
import ec.ECPointBase;

import ecmath.Nat;
import ecmath.Nat2;

public class BinaryCurvePoint extends ECPointBase.ECPointBaseImpl {
    /**
     * Builds an uncompressed point.
     */
    public BinaryCurvePoint(ECCurve curve, ECPoint x, ECPoint y) {
        this(curve, x, y, false);
    }

    public BinaryCurvePoint(ECCurve curve, ECPoint x, ECPoint y, boolean compressed) {
        super(curve, x, y);
        // Both coordinates null is accepted; only a pair with exactly one null is rejected.
        boolean xNull = x == null;
        boolean yNull = y == null;
        if (xNull != yNull) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }
        this.compressed = compressed;
    }

    /**
     * Takes the z coordinates as well and skips the null check; add, twice and negate build their
     * results through it.
     */
    BinaryCurvePoint(ECCurve curve, ECPoint x, ECPoint y, ECPoint[] zs, boolean compressed) {
        super(curve, x, y, zs);
        this.compressed = compressed;
    }

    @Override
    public ECPointBase add(ECPointBase b) {

        if (this.isInfinity()) return b;
        if (b.isInfinity()) return this;

        // Only the same object goes to twice here; an equal but separate point reaches twice
        // later, through the zero checks on u and v.
        if (this == b) return twice();

        ECCurve curve = this.getCurve();
        BinaryFieldElement X1 = (BinaryFieldElement)this.x, Y1 = (BinaryFieldElement)this.y;
        BinaryFieldElement X2 = (BinaryFieldElement)b.getX(), Y2 = (BinaryFieldElement)b.getY();
        BinaryFieldElement Z1 = (BinaryFieldElement) zs[0];
        BinaryFieldElement Z2 = (BinaryFieldElement) b.getZ(0);

        int[] ext = Nat.createExt();
        int[] t1 = Nat.create(), t2 = Nat.create(), t3 = Nat.create();

        // bring the other point's coordinates to this point's Z
        boolean Z1IsOne = Z1.isOne();
        int[] U1, VZ1;
        // With Z1 equal to one the other point's values are used unscaled; otherwise t1 becomes
        // Z1² · X2 and t2 becomes Z1³ · Y2.
        if ( Z1IsOne )
        {
            U1 = X2.value;
            VZ1 = Y2.value;
        }
        else
        {
            BinaryFieldOps.square( Z1.value, t2 );
            BinaryFieldOps.multiply( t2, X2.value, t1 );
            BinaryFieldOps.multiply( t2, Z1.value, t2 );
            BinaryFieldOps.multiply( t2, Y2.value, t2 );
            U1 = t1;
            VZ1 = t2;
        }
        // bring this point's coordinates to the other point's Z
        boolean Z2IsOne = Z2.isOne();
        int[] U2, VZ2;
        // With Z2 not one, ext becomes Z2² · X1 and t3 becomes Z2³ · Y1.
        if ( Z2IsOne )
        {
            U2 = X1.value;
            VZ2 = Y1.value;
        }
        else
        {
            BinaryFieldOps.square( Z2.value, t3 );
            BinaryFieldOps.multiply( t3, X1.value, ext );
            BinaryFieldOps.multiply( t3, Z2.value, t3 );
            BinaryFieldOps.multiply( t3, Y1.value, t3 );
            U2 = ext;
            VZ2 = t3;
        }

        // Example: if both Z are one, u is X1 − X2 and v is Y1 − Y2, the plain coordinate
        // differences; v reuses t1, which is no longer needed once U1 has been read.
        int[] u = Nat.create();
        BinaryFieldOps.subtract( U2, U1, u );
        int[] v = t1;
        BinaryFieldOps.subtract( VZ2, VZ1, v );

        // same x: either the same point (double) or opposite points (infinity)
        if ( Nat.isZero( u ) )
        {
            if ( Nat.isZero( v ) )
            {
                return this.twice();
            }

            return curve.getInfinity();
        }

        // u2 overwrites t2, which held VZ1 and was last read when v was formed.
        int[] u2 = t2;
        BinaryFieldOps.square( u, u2 );
        int[] u3 = Nat.create();
        BinaryFieldOps.multiply( u2, u, u3 );
        // U2 is read here for the last time, which must happen before ext, which may be U2, is
        // overwritten by the wide product below.
        BinaryFieldOps.multiply( u2, U2, u2 );

        BinaryFieldOps.negate( u3, u3 );
        // ext gets VZ2 times the negated u³ as an unreduced wide value; the Y3 step later adds Y3
        // · v into it and reduces the sum.
        Nat.mul( VZ2, u3, ext );

        BinaryFieldOps.reduce( Nat.addBoth( u2, u2, u3 ), u3 );

        // X3 takes the t3 array, which held VZ2 and was last read by the product into ext.
        BinaryFieldElement X3 = new BinaryFieldElement( t3 );
        BinaryFieldOps.square( v, X3.value );
        int[] X3x = X3.value;
        BinaryFieldOps.subtract( X3x, u3, X3x );

        // Y3 takes the u3 array, whose value has already been subtracted into X3.
        BinaryFieldElement Y3 = new BinaryFieldElement( u3 );
        BinaryFieldOps.subtract( u2, X3.value, Y3.value );
        BinaryFieldOps.multiplyAdd( Y3.value, v, ext );
        BinaryFieldOps.reduceExt( ext, Y3.value );

        // Z3 takes the u array and is multiplied by whichever of Z1 and Z2 is not one; with both
        // equal to one, Z3 is u itself.
        BinaryFieldElement Z3 = new BinaryFieldElement( u );

        if (!Z1IsOne)
        {
            int[] Z3z = Z3.value;
            BinaryFieldOps.multiply( Z3z, Z1.value, Z3z );
        }
        if (!Z2IsOne)
        {
            int[] Z3z = Z3.value;
            BinaryFieldOps.multiply( Z3z, Z2.value, Z3z );
        }

        ECPoint[] zs = { Z3 };
        return new BinaryCurvePoint(curve, X3, Y3, zs, this.compressed);
    }

    @Override
    public ECPointBase negate() {
        if (this.isInfinity()) return this;
        // Only y changes sign; x and the z values are passed on unchanged.
        return new BinaryCurvePoint(this.curve, this.x, this.y.negate(), this.zs, this.compressed);
    }

    @Override
    public ECPointBase twice() {

        if ( isInfinity() ) return this;

        ECCurve curve = this.getCurve();

        BinaryFieldElement Y1 = (BinaryFieldElement) y;
        // A zero y gives a vertical tangent, so doubling yields the point at infinity.
        if ( Y1.isZero() ) return curve.getInfinity();

        BinaryFieldElement X1 = (BinaryFieldElement) x;
        BinaryFieldElement Z1 = (BinaryFieldElement) this.zs[0];

        int[] t = Nat.create(),
                a = Nat.create();

        int[] ya = Nat.create();
        // ya holds Y1² and yya holds Y1⁴, kept apart because ya is overwritten further down.
        BinaryFieldOps.square( Y1.value, ya );
        int[] yya = Nat.create();
        BinaryFieldOps.square( ya, yya );

        boolean Z1IsOne = Z1.isOne();
        // When Z1 is one its own value stands for Z1², since 1² = 1, saving a squaring; otherwise
        // a holds Z1². With Z1 = 1 the numerator becomes 3(X − 1)(X + 1).
        int[] X1Z1 = Z1.value;
        if ( !Z1IsOne ) {
            BinaryFieldOps.square( X1Z1, a );
            X1Z1 = a;
        }

        // slope numerator: 3 * (x - z^2) * (x + z^2)
        BinaryFieldOps.subtract( X1.value, X1Z1, t );
        // t takes X − Z² first because X1Z1 may be the array a, which this line overwrites.
        BinaryFieldOps.add( X1.value, X1Z1, a );
        BinaryFieldOps.multiply( a, t, a );
        BinaryFieldOps.reduce( Nat.addBoth( a, a, a ), a );

        // 4 * x * y^2 and 8 * y^4
        BinaryFieldOps.multiply( ya, X1.value, ya );
        BinaryFieldOps.reduce( Nat2.shiftUpBits( 8, ya, 2, 0 ), ya );
        BinaryFieldOps.reduce( Nat2.shiftUpBitsTo( 8, yya, 3, 0, t ), t );

        // X2 reuses yya, whose value now lives in t as 8Y⁴, and becomes M² − 2S by subtracting S
        // twice, with M the numerator in a and S = 4XY² in ya.
        BinaryFieldElement X2 = new BinaryFieldElement( yya );
        BinaryFieldOps.square( a, X2.value );
        int[] xp = X2.value;
        BinaryFieldOps.subtract( xp, ya, xp );
        xp = X2.value;
        BinaryFieldOps.subtract( xp, ya, xp );

        BinaryFieldElement Y2 = new BinaryFieldElement( ya );
        // Y2 reuses ya and becomes M(S − X2) − 8Y⁴.
        BinaryFieldOps.subtract( ya, X2.value, Y2.value );
        int[] yp = Y2.value;
        BinaryFieldOps.multiply( yp, a, yp );
        yp = Y2.value;
        BinaryFieldOps.subtract( yp, t, yp );

        // Z2 reuses a, which is no longer read once M has been multiplied in; it becomes 2 · Y1 ·
        // Z1, or just 2 · Y1 when Z1 is one.
        BinaryFieldElement Z2 = new BinaryFieldElement( a );
        BinaryFieldOps.twice( Y1.value, Z2.value );
        if ( !Z1IsOne ) {
            int[] zp = Z2.value;
            BinaryFieldOps.multiply( zp, Z1.value, zp );
        }

        return new BinaryCurvePoint( curve, X2, Y2, new ECPoint[]{ Z2 }, compressed );
    }
}
