/*
 * Builds the Messiers collection from the shared messierpage image, first marking that image as a
 * texture page of 16 by 7 cells. The private constructor leaves the static CreateMessiers as the
 * only entry point.
 */
package com.welratec.starchart.components2.messiers;

import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.Messiers;
import com.welratec.starchart.R;

public class MessierFactory
{
    private MessierFactory()
    {
    }

    public static Messiers CreateMessiers()
    {
		Texture2D pxTexture = Assets.GetInstance().getImage(R.raw.messierpage);
		pxTexture.setAsTexturePage(16, 7); // 16x7 textures on the texture page
		
		Messiers pxMessiers = new Messiers(pxTexture);
		
        return pxMessiers;
    }
}
