/*
 * Holds a fixed set of public int words and nothing else. It has no methods, constructor or
 * initializers, so every word starts at 0 when the object is made. Code holding a reference reads
 * and writes the fields directly, so one instance is working memory shared by several transforms,
 * and a word one transform writes is what the next one reads.
 */
package unnamed;

/**
 * The shared words of the bit-sliced transforms. Each field is 32 independent one-bit lanes; every
 * BlockTransform that holds this object reads and rewrites them in place.
 */
public final class CipherState {
    /**
     * The words are non-final and keep their values between uses until overwritten; because the
     * class is final, no subclass can add to them or hide them.
     */
    public int A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, a, aA, aB,
        aC, aD, aE, aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX,
        aY, aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at,
        au, av, aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO,
        bP, bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk,
        bl, bm, bn, bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cA, cB, cC, cD, cE, cF,
        cG, ca, cb, cc, cd, ce, cf, cg, ch, ci, cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct, cu,
        cv, cw, cx, cy, cz, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, w0, w1,
        w10, w100, w101, w102, w103, w104, w105, w106, w107, w108, w109, w11, w110, w111, w112,
        w113, w114, w115, w116, w118, w119, w12, w120, w121, w122, w123, w124, w125, w126, w127,
        w128, w129, w13, w130, w131, w132, w133, w134, w135, w136, w137, w138, w139, w14, w140,
        w141, w142, w143, w144, w145, w146, w147, w148, w149, w15, w150, w151, w152, w153, w154,
        w155, w156, w157, w158, w159, w16, w161, w162, w163, w164, w165, w166, w168, w169, w17,
        w170, w171, w172, w173, w175, w176, w177, w179, w18, w180, w181, w182, w183, w184, w185,
        w186, w187, w188, w189, w19, w190, w191, w192, w193, w194, w2, w20, w21, w22, w23, w24,
        w25, w26, w27, w28, w29, w3, w30, w31, w32, w33, w34, w35, w36, w37, w38, w39, w4, w40,
        w41, w42, w43, w44, w45, w46, w47, w48, w49, w50, w51, w52, w54, w55, w56, w57, w58, w59,
        w6, w60, w61, w62, w63, w64, w65, w66, w67, w68, w69, w7, w70, w71, w72, w73, w74, w75,
        w76, w77, w78, w79, w8, w80, w81, w83, w84, w85, w86, w87, w88, w89, w9, w90, w91, w92,
        w93, w94, w95, w96, w97, w98, w99, x, y, z;
}
